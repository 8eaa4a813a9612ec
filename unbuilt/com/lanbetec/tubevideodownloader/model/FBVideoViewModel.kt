/*
 * Keeps a list of FileUtil.Video items in LiveData so observers get each list passed to setData.
 */
package com.lanbetec.tubevideodownloader.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lanbetec.tubevideodownloader.FileUtil

class FBVideoViewModel: ViewModel() {
    val linkList = MutableLiveData<MutableList<FileUtil.Video>>()

    fun setData(list: MutableList<FileUtil.Video>) {
        // postValue accepts background callers, and if several posts arrive before the main thread
        // runs them, only the latest list reaches observers.
        linkList.postValue(list)
    }
}
