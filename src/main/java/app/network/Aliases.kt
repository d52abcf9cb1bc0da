/*
 * Both names are pure aliases that add no behaviour of their own.
 */
package app.network

// Older screens name the Retrofit interface and its holder APIInterface / APIClient.
typealias APIInterface = ApiService
typealias APIClient = NetworkModule
