package app.auth

// The cases of DispatchingClickListener that copy library internals (androidx, material, OkHttp, Gson, Glide, emoji2,
// kotlinx), which the decompiler merged into the switch class beside the app's own cases. The app
// never builds DispatchingClickListener with these kinds, and the internals they reach are private to their
// libraries, so they stay out of the build (build-exclude.txt); DispatchingClickListener keeps the app's cases.
// The lines stand here as the first commit held them.

import android.text.method.PasswordTransformationMethod

import com.google.android.material.datepicker.k_2
import fields.ClearableEditHolder
import fields.DropdownViewHolder
import fields.PasswordToggleHolder


            1 -> { (target as k_2).f0(); throw NullPointerException() }


            6 -> { val holder = target as ClearableEditHolder; holder.editText?.let { it.text?.clear(); holder.onTextCleared() } }

            7 -> (target as DropdownViewHolder).showDropdown()

            8 -> {
                val holder = target as PasswordToggleHolder
                val editText = holder.passwordField ?: return
                // The caret is read before the transformation changes, because setting
                // transformationMethod can move it. It is restored only when non-negative, since
                // -1 means no selection.
                val i = editText.selectionEnd
                if (editText.transformationMethod is PasswordTransformationMethod) {
                    editText.transformationMethod = null
                } else {
                    editText.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                if (i >= 0) editText.setSelection(i)
                holder.onPasswordToggled()
            }
