package http

import com.aallam.openai.api.exception.AuthenticationException
import com.aallam.openai.api.exception.GenericIOException
import com.aallam.openai.api.exception.InvalidRequestException
import com.aallam.openai.api.exception.OpenAIAPIException
import com.aallam.openai.api.exception.OpenAIError
import com.aallam.openai.api.exception.OpenAIErrorDetails
import com.aallam.openai.api.exception.OpenAIServerException
import com.aallam.openai.api.exception.OpenAITimeoutException
import com.aallam.openai.api.exception.PermissionException
import com.aallam.openai.api.exception.RateLimitException
import com.aallam.openai.api.exception.UnknownAPIException
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.network.sockets.ConnectTimeoutException
import io.ktor.client.network.sockets.SocketTimeoutException
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.HttpRequestTimeoutException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.util.reflect.TypeInfo
import java.io.IOException
import kotlinx.coroutines.CancellationException

/**
 * Runs one API call on the shared HTTP client; the openai.api classes each take one.
 */
interface Requester {
    suspend fun <T : Any> request(info: TypeInfo, block: suspend (HttpClient) -> T): T
}

/**
 * [Requester] over a ktor client built with expectSuccess, so that an error status arrives here as
 * a ResponseException. It becomes the openai-client exception for that status (as
 * com.aallam.openai.client.OpenAI raises), whose cause keeps the API's answer text, e.g.
 * `... 401 Unauthorized. Text: "{"error":{..."code":"invalid_api_key"}}"`.
 */
class HttpRequester(private val client: HttpClient) : Requester {

    override suspend fun <T : Any> request(info: TypeInfo, block: suspend (HttpClient) -> T): T =
        try {
            block(client)
        } catch (e: CancellationException) {
            throw e
        } catch (e: ClientRequestException) {
            throw apiException(e)
        } catch (e: ServerResponseException) {
            throw OpenAIServerException(e)
        } catch (e: HttpRequestTimeoutException) {
            throw OpenAITimeoutException(e)
        } catch (e: SocketTimeoutException) {
            throw OpenAITimeoutException(e)
        } catch (e: ConnectTimeoutException) {
            throw OpenAITimeoutException(e)
        } catch (e: IOException) {
            throw GenericIOException(e)
        }

    private suspend fun apiException(e: ClientRequestException): OpenAIAPIException {
        val status = e.response.status.value
        // The error body is {"error":{"message","type","code",...}}; another body keeps the HTTP text.
        val error = try {
            e.response.body<OpenAIError>()
        } catch (decode: Exception) {
            OpenAIError(OpenAIErrorDetails(message = e.message))
        }
        return when (status) {
            401 -> AuthenticationException(status, error, e)
            403 -> PermissionException(status, error, e)
            429 -> RateLimitException(status, error, e)
            400, 404, 415 -> InvalidRequestException(status, error, e)
            else -> UnknownAPIException(status, error, e)
        }
    }
}
