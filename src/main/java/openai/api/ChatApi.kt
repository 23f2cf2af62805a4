/*
 * Sends chat completion requests through the shared Requester: the request object is serialized as
 * JSON, posted to the chat completions path, and the reply body is decoded into a ChatCompletion.
 */
package openai.api

import com.aallam.openai.api.chat.ChatCompletion
import com.aallam.openai.api.chat.ChatCompletionRequest
import endpoints.ChatClient
import http.Requester
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.util.reflect.typeInfo

/**
 * ChatGPT API implementation.
 */
internal class ChatApi(
    private val requester: Requester
) : ChatClient {
  /**
   * typeInfo hands Requester the expected result type, and Requester runs the block with its HTTP
   * client.
   */
  override suspend fun chatCompletion(request: ChatCompletionRequest): ChatCompletion =
      requester.request(typeInfo<ChatCompletion>()) { client ->
        client.post {
          url(path = "v1/chat/completions")
          setBody(request)
          // The JSON content type lets content negotiation pick a serializer for the body given to
          // setBody.
          contentType(ContentType.Application.Json)
        }.body()
      }
}
