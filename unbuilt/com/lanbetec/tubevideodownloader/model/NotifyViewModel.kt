/*
 * Keeps a Notify list in LiveData that observers receive after each setData call.
 */
package com.lanbetec.tubevideodownloader.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lanbetec.tubevideodownloader.mutils.Notify

class NotifyViewModel: ViewModel() {
    val linkList = MutableLiveData<List<Notify>>()

    fun setData(list: List<Notify>) {
        // Back-to-back posts made before delivery collapse into the last one.
        linkList.postValue(list)
    }
}
