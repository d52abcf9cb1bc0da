/*
 * Holds one process-wide Boolean that says whether data lives in Room or on the server. setMode
 * and User.status write it; every getter and property reads that same field. The constants and
 * functions of the local and server groups never change and only name the two values to compare
 * against. Nothing here persists: the value lasts only as long as the process.
 */
package app.common

/**
 * Where the app keeps its data: guest mode writes to the local Room database, signed-in mode
 * goes through the backend API. The value is a Boolean (false = local, true = server) because
 * it is persisted as such under AppUtils.loginStatusKey; SplashActivity picks it at start.
 *
 * Callers were renamed one by one, so both sides carry several names: every local alias
 * equals LOCAL and every server alias equals SERVER.
 */
object AppMode {
    const val LOCAL = false
    const val SERVER = true

    // Room file name; guest data stays in it until the bulk upload after sign-up clears it.
    const val DATABASE_NAME = "invoice_maker_db"

    /**
     * Starts as LOCAL in every new process, so until setMode runs, every reader sees guest mode.
     */
    private var activeMode: Boolean = LOCAL

    @JvmStatic fun setMode(mode: Boolean) { activeMode = mode }
    @JvmStatic fun getMode(): Boolean = activeMode
    @JvmStatic fun currentMode(): Boolean = activeMode
    @JvmStatic fun getCurrentMode(): Boolean = activeMode
    @JvmStatic fun current(): Boolean = activeMode
    @JvmStatic fun getType(): Boolean = activeMode
    val mode: Boolean @JvmName("modeValue") get() = activeMode
    val currentMode: Boolean @JvmName("currentModeValue") get() = activeMode

    @JvmStatic fun getDatabaseName(): String = DATABASE_NAME
    /**
     * The only reader here that compares the mode itself; the others return it as it is.
     */
    @JvmStatic fun isLocal(): Boolean = activeMode == LOCAL

    // Local (guest, Room) side
    const val localMode = LOCAL
    const val offline = LOCAL
    const val modeOne = LOCAL
    const val DEMO = LOCAL
    const val requiredMode = LOCAL
    @JvmStatic fun localMode(): Boolean = LOCAL
    @JvmStatic fun getLocalMode(): Boolean = LOCAL
    @JvmStatic fun local(): Boolean = LOCAL
    @JvmStatic fun offline(): Boolean = LOCAL
    @JvmStatic fun offlineMode(): Boolean = LOCAL
    @JvmStatic fun getOfflineMode(): Boolean = LOCAL
    @JvmStatic fun guestMode(): Boolean = LOCAL
    @JvmStatic fun defaultMode(): Boolean = LOCAL
    @JvmStatic fun modeOne(): Boolean = LOCAL
    @JvmStatic fun getModeOne(): Boolean = LOCAL
    @JvmStatic fun primaryMode(): Boolean = LOCAL
    @JvmStatic fun invoiceMode(): Boolean = LOCAL

    // Server (signed-in, API) side
    const val onlineMode = SERVER
    const val online = SERVER
    const val remoteMode = SERVER
    const val apiMode = SERVER
    const val modeTwo = SERVER
    const val PROD = SERVER
    @JvmStatic fun onlineMode(): Boolean = SERVER
    @JvmStatic fun getOnlineMode(): Boolean = SERVER
    @JvmStatic fun online(): Boolean = SERVER
    @JvmStatic fun serverMode(): Boolean = SERVER
    @JvmStatic fun getServerMode(): Boolean = SERVER
    @JvmStatic fun server(): Boolean = SERVER
    @JvmStatic fun userMode(): Boolean = SERVER
    @JvmStatic fun signIn(): Boolean = SERVER
    @JvmStatic fun cloudMode(): Boolean = SERVER
    @JvmStatic fun modeTwo(): Boolean = SERVER
    @JvmStatic fun getModeTwo(): Boolean = SERVER
    @JvmStatic fun secondaryMode(): Boolean = SERVER
    @JvmStatic fun estimateMode(): Boolean = SERVER

    /** MainScreen's view of the same state: status is the mode, LOCAL = guest, API = signed in. */
    object User {
        const val LOCAL = AppMode.LOCAL
        const val API = AppMode.SERVER
        /**
         * status reads and writes through AppMode, so setting it changes what every AppMode getter
         * returns.
         */
        var status: Boolean
            get() = AppMode.getMode()
            set(value) = AppMode.setMode(value)
    }
}
