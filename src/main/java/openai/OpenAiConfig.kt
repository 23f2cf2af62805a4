package openai

import api.ApiClient
import com.aallam.openai.api.http.Timeout
import kotlin.time.Duration.Companion.seconds

/**
 * Settings of the app's own OpenAI client (OpenAiFactory).
 *
 * @param token bearer token sent with each call
 * @param timeout request, connect and socket limits
 * @param host API address including its version segment, as OpenAIHost takes it; by default the
 * app's setting ApiClient.openAiUrl at the time the config is made
 */
class OpenAiConfig(
    val token: String,
    val timeout: Timeout = Timeout(socket = 30.seconds),
    val host: String = ApiClient.openAiUrl,
)
