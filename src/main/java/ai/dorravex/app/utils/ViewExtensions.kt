/*
 * View and context shortcuts: hide uses GONE so the view leaves the layout, toast is always short,
 * and hideKeyboard delegates to AppUtils on the window's decor view.
 */
package ai.dorravex.app.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.Toast
import app.helpers.AppUtils

fun View.visible() { visibility = View.VISIBLE }

fun View.hide() { visibility = View.GONE }

fun EditText.appendText(text: String) { append(text) }

fun Context.toast(message: String?) { Toast.makeText(this, message, Toast.LENGTH_SHORT).show() }

fun Activity.hideKeyboard() { with(AppUtils) { window.decorView.hideKeyboard() } }
