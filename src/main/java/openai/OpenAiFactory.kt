package openai

import endpoints.ChatClient
import endpoints.CompletionClient
import http.HttpRequester
import http.Requester
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import openai.api.ChatApi
import openai.api.CompletionsApi

/**
 * Builds the app's own OpenAI client over openai.api (the counterpart of
 * com.aallam.openai.client.OpenAI(OpenAIConfig) that Chat and Ask use).
 */
object OpenAiFactory {

    fun create(config: OpenAiConfig): OpenAiClient = OpenAiClient(HttpRequester(httpClient(config)))

    private fun httpClient(config: OpenAiConfig): HttpClient = HttpClient(OkHttp) {
        // Error statuses raise, so that HttpRequester can turn them into API exceptions.
        expectSuccess = true
        install(ContentNegotiation) {
            json(Json {
                isLenient = true
                ignoreUnknownKeys = true
            })
        }
        install(HttpTimeout) {
            config.timeout.request?.let { requestTimeoutMillis = it.inWholeMilliseconds }
            config.timeout.connect?.let { connectTimeoutMillis = it.inWholeMilliseconds }
            config.timeout.socket?.let { socketTimeoutMillis = it.inWholeMilliseconds }
        }
        defaultRequest {
            url(apiRoot(config.host))
            header(HttpHeaders.Authorization, "Bearer ${config.token}")
        }
    }

    /**
     * The openai.api paths carry the version ("v1/chat/completions") while the host setting ends
     * with it ("…/v1/"), so requests resolve against the host without that last segment.
     */
    private fun apiRoot(host: String): String = host.trimEnd('/').removeSuffix("/v1") + "/"
}

/**
 * One client for both endpoints that the app calls.
 */
class OpenAiClient internal constructor(requester: Requester) :
    ChatClient by ChatApi(requester),
    CompletionClient by CompletionsApi(requester)
