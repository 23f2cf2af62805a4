/*
 * A single suspend call that sends a chat completion request and returns the completion it gets
 * back.
 */
package endpoints

import com.aallam.openai.api.chat.ChatCompletion
import com.aallam.openai.api.chat.ChatCompletionRequest

/**
 * Chat completions of the OpenAI-style API (openai.api.ChatApi).
 */
interface ChatClient {
    suspend fun chatCompletion(request: ChatCompletionRequest): ChatCompletion
}
