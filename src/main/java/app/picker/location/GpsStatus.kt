package app.picker.location

/**
 * What GpsStatusLiveData posts: the GPS provider is on or off, with a message to show.
 */
sealed class GpsStatus(val message: String) {
    class Enabled(message: String) : GpsStatus(message)
    class Disabled(message: String) : GpsStatus(message)
}
