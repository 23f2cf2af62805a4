/*
 * Suspends while block runs with the HttpClient and returns block's result. info carries the type
 * of that result.
 */
package http

import io.ktor.client.HttpClient
import io.ktor.util.reflect.TypeInfo

/**
 * Runs one API call on the shared HTTP client; the openai.api classes each take one.
 */
interface Requester {
    suspend fun <T : Any> request(info: TypeInfo, block: suspend (HttpClient) -> T): T
}
