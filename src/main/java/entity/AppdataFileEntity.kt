package entity

/** A record of an appdata file or folder: path relative to filesDir/appdata, expiry in epoch seconds. */
class AppdataFileEntity(val path: String, val timestamp: Long)
