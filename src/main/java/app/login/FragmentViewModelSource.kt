package app.login

import ai.dorravex.app.ui.login.VerificationCodeFragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras

// 由宿主 Activity 提供 ViewModel 的存储、创建参数和工厂
fun fragmentViewModelSource(fragment: VerificationCodeFragment): ViewModelStore = fragment.requireActivity().viewModelStore

/**
 * requireActivity throws IllegalStateException when the fragment is not attached, so these may
 * only be called after attachment.
 */
fun fragmentViewModelCreationExtrasSource(fragment: VerificationCodeFragment): CreationExtras = fragment.requireActivity().defaultViewModelCreationExtras

fun fragmentViewModelProviderFactorySource(fragment: VerificationCodeFragment): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory

/**
 * Only the owner is the fragment itself. The store, extras and factory all come from the activity.
 */
fun fragmentViewModelOwnerSource(fragment: VerificationCodeFragment): VerificationCodeFragment = fragment
