/*
 * A single suspend call that sends a text completion request and returns the resulting completion.
 */
package endpoints

import com.aallam.openai.api.completion.CompletionRequest
import com.aallam.openai.api.completion.TextCompletion

/**
 * Text completions of the OpenAI-style API (openai.api.CompletionsApi).
 */
interface CompletionClient {
    suspend fun completion(request: CompletionRequest): TextCompletion
}
