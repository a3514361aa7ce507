package app.ui.listeners

import android.app.Activity

/** The web page's host (the decompiled `com.bumptech.glide.f_2(activity)`, which is not Glide) for its chrome client. */
class WebPageHost(val activity: Activity)
