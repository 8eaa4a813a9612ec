/*
 * Keeps a list of FileUtil.Video items in LiveData that any thread can update through setData.
 */
package com.lanbetec.tubevideodownloader.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lanbetec.tubevideodownloader.FileUtil

class YTVideoViewModel: ViewModel() {
    val linkList = MutableLiveData<MutableList<FileUtil.Video>>()

    fun setData(list: MutableList<FileUtil.Video>) {
        // Observers see the new list only after the main thread runs the posted update, not at
        // once.
        linkList.postValue(list)
    }
}
