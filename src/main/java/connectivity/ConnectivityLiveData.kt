/*
 * A LiveData of the connection state. onActive takes the current answer from
 * AppUtils.isNetworkAvailable and then registers for changes of the default network: onAvailable
 * posts true and onLost posts false. onInactive unregisters, so the callback is held only while
 * something observes.
 */
package connectivity

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.LiveData
import utils.AppUtils

/**
 * True while the device has a network connection. It starts with the current state and then
 * follows the system's default network while it has observers.
 */
class ConnectivityLiveData(context: Context) : LiveData<Boolean>() {

    private val appContext = context.applicationContext
    private val connectivityManager =
        appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    // System callbacks arrive on a binder thread, so values are posted to the main thread.
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = postValue(true)

        override fun onLost(network: Network) = postValue(false)
    }

    override fun onActive() {
        val connected = AppUtils.isNetworkAvailable(appContext)
        // The value is set directly rather than posted, because onActive runs on the main thread.
        // The comparison avoids sending an unchanged value to observers again.
        if (value != connected) value = connected
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
    }

    override fun onInactive() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }
}
