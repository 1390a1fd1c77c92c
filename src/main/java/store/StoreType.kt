/*
 * One constant per distribution channel; StoreInfo.store holds the build's channel.
 */
package store

/** The store the build is distributed through. */
enum class StoreType {
    PLAY_STORE,
    RUSTORE,
    BETA,
    HUAWEI,
    APPBAZAR
}
