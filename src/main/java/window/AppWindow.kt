package window

import android.app.Activity

/** The app's window: the activity that shows the GL views. */
class AppWindow(val activity: Activity)
