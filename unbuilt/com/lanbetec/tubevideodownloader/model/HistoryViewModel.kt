/*
 * Keeps a History list in LiveData so observers receive each new list.
 */
package com.lanbetec.tubevideodownloader.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lanbetec.tubevideodownloader.mutils.History

class HistoryViewModel: ViewModel() {
    val linkList = MutableLiveData<List<History>>()

    fun setData(list: List<History>) {
        // Delivery happens on the main thread, so any thread may call this.
        linkList.postValue(list)
    }
}
