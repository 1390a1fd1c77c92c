package app.phone.view

/** What hosts the app's screens (the activity): it navigates between them. */
interface ScreenHost {
    /** Leaves the current screen for the previous one. */
    fun goBack()
}
