/*
 * Routes the result of one registered launcher to the home screen, with kind fixed at construction
 * deciding how the untyped result is read: a permission Boolean, a camera success flag, a picked
 * Uri or list, a raw result carrying an Intent, or a permission map. Each branch casts result to
 * the type it expects and, apart from the audio branch, casts the fragment to HomeFragment. Media
 * ends in addMedia or addImageUris. A kind paired with the wrong result type fails with
 * ClassCastException.
 */
package app.ui.home

import ai.dorravex.app.R
import android.net.Uri
import android.provider.OpenableColumns
import app.helpers.UiHelpers

/**
 * 活动结果处理器
 * 
 * 该类实现了 ActivityResultCallback 接口,用于处理各种类型的 Activity 结果
 * 可以根据不同的 kind 值处理不同类型的结果,如图库选择、相机拍摄、文件选择等
 * 
 * @property kind 结果类型标识
 *          0: 图库权限结果
 *          1: 拍照结果
 *          2: 多图选择结果
 *          3: 单图选择结果
 *          4: 多图选择结果
 *          5: PDF选择结果
 *          其他值: 录音权限结果
 * @property function 回调所属的 Fragment
 */
internal class ActivityResultHandler(
    private val function: BaseFragment,
    private val kind: Int
) : G.b_2<Any?> {

    override fun onActivityResult(result: Any?) {
        when (kind) {
            0 -> {
                // Gallery Permission Result
                val function = function as HomeFragment
                // A grant opens the gallery; a denial shows a toast only while getContext is
                // non-null, so a detached fragment shows nothing.
                if (result as Boolean) {
                    function.openGallery()
                } else {
                    val context = function.getContext()
                    if (context != null) {
                        UiHelpers.showToast(context, function.getString(R.string.storage_permission_denied))
                    }
                }
            }

            1 -> {
                // Camera Result
                val function = function as HomeFragment
                if (result as Boolean) {
                    // A false result adds nothing; otherwise the photo is read from the fragment's
                    // cameraPhotoUri, and a null URI or one failing isFileSizeValid is dropped.
                    val uri = function.cameraPhotoUri
                    if (uri != null && function.isFileSizeValid(uri)) {
                        val item = MediaItem(uri = uri, type = AttachmentType.IMAGE)
                        function.addMedia(item)
                    }
                }
            }

            // The list is passed on unchanged, even when empty.
            2 -> {
                // Gallery Multiple Images Result
                @Suppress("UNCHECKED_CAST")
                val uris = result as List<Uri>
                (function as HomeFragment).addImageUris(uris)
            }

            // A null Uri adds nothing; a non-null one is wrapped in a one-element list so it goes
            // through the same addImageUris path as the multi-pick branches.
            3 -> {
                // Gallery Single Image Result
                val uri = result as Uri?
                if (uri != null) {
                    function as HomeFragment
                    function.addImageUris(listOf<Uri?>(uri))
                }
            }

            4 -> {
                // Gallery Multiple Images Result
                val activityResult = result as G.a_2
                if (activityResult.a == -1) {
                    val intent = activityResult.b
                    if (intent != null) {
                        val uris = ArrayList<Uri>()
                        // When clipData is present every item URI is taken from it and data is
                        // ignored; only without clipData is the single data URI used, so three
                        // picks give three URIs and a lone pick gives one.
                        val clipData = intent.clipData
                        if (clipData != null) {
                            for (i in 0 until clipData.itemCount) {
                                uris.add(clipData.getItemAt(i).uri)
                            }
                        } else {
                            val data = intent.data
                            if (data != null) {
                                uris.add(data)
                            }
                        }

                        // An empty list, e.g. no clipData and a null data, skips the call.
                        if (uris.isNotEmpty()) {
                            (function as HomeFragment).addImageUris(uris)
                        }
                    }
                }
            }

            5 -> {
                // PDF Result
                val function = function as HomeFragment
                val uri = result as Uri?
                if (uri != null && function.isFileSizeValid(uri)) {
                    // The name comes first from the provider's DISPLAY_NAME for content URIs, then
                    // from the last path segment, e.g. path "/docs/report" gives "report".
                    var fileName: String? = null
                    if (uri.scheme == "content") {
                        try {
                            // A null context, a null cursor or any exception leaves fileName null,
                            // which falls through to the path; the finally closes the cursor even
                            // if reading throws.
                            val cursor = function.getContext()?.contentResolver?.query(uri, null, null, null, null)
                            if (cursor != null) {
                                try {
                                    if (cursor.moveToFirst()) {
                                        val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                                        // getColumnIndex returns -1 when the provider has no
                                        // DISPLAY_NAME column.
                                        if (index >= 0) {
                                            fileName = cursor.getString(index)
                                        }
                                    }
                                } finally {
                                    cursor.close()
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    if (fileName == null) {
                        fileName = uri.path
                        if (fileName != null) {
                            // A path with no '/' is used whole as the name.
                            val cut = fileName.lastIndexOf('/')
                            if (cut != -1) {
                                fileName = fileName.substring(cut + 1)
                            }
                        }
                    }

                    if (fileName != null) {
                        var finalFileName = fileName
                        // A non-blank name lacking ".pdf" gets it appended, so "report" becomes "report.pdf".
                        // A blank name stays as it is, and a null name adds no item.
                        if (!fileName.isBlank() && !fileName.endsWith(".pdf", ignoreCase = true)) {
                            finalFileName += ".pdf"
                        }

                        val item = MediaItem(
                            uri = uri,
                            type = AttachmentType.PDF,
                            name = finalFileName
                        )
                        function.addMedia(item)
                    }
                }
            }

            else -> {
                // Audio Permission Result
                val permissions = result as Map<*, *>
                
                // 检查关键权限（如麦克风）
                val allGranted = permissions.all { it.value as Boolean }
                
                // Every map value must be true; an empty map also counts as granted because all()
                // is true on no entries. Otherwise a dialog is shown with a SettingsDialogCallback
                // built on the fragment and code 0.
                if (allGranted) {
                    // 权限已授予，启动语音输入
                    function.onRecordingStarted()
                } else {
                    // 权限未授予，弹窗引导用户手动授权
                    UiHelpers.showPermissionDialog(
                        function.requireContext(),
                        "权限提醒",
                        "录音需要访问“麦克风”，请到“应用信息 -> 权限”中授予，以启用语音转文字功能。",
                        "去手动授权",
                        "取消",
                        true,
                        SettingsDialogCallback(function, 0),
                        null,
                        400
                    )
                }
            }
        }
    }
}
