// Stand-in for android's PreferenceManager.
package preferences

object PreferenceHelper {
    fun getDefaultPreferences(context: android.content.Context) =
        android.preference.PreferenceManager.getDefaultSharedPreferences(context)
}
