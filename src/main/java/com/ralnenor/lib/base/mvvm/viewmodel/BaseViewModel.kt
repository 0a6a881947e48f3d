package com.ralnenor.lib.base.mvvm.viewmodel

import androidx.lifecycle.ViewModel

/**
 * 基础的 [ViewModel]
 */
open class BaseViewModel : ViewModel() {

}
