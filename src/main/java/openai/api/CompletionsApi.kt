/*
 * Sends text completion requests through the shared Requester: the request object is serialized as
 * JSON, posted to the completions path, and the reply body is decoded into a TextCompletion.
 */
package openai.api

import com.aallam.openai.api.completion.CompletionRequest
import com.aallam.openai.api.completion.TextCompletion
import endpoints.CompletionClient
import http.Requester
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.util.reflect.typeInfo

/**
 * Completions API implementation.
 */
internal class CompletionsApi(
    private val requester: Requester
) : CompletionClient {

  /**
   * typeInfo hands Requester the expected result type, and Requester runs the block with its HTTP
   * client.
   */
  override suspend fun completion(request: CompletionRequest): TextCompletion =
      requester.request(typeInfo<TextCompletion>()) { client ->
        client.post {
          url(path = "v1/completions")
          setBody(request)
          // The JSON content type lets content negotiation pick a serializer for the body given to
          // setBody.
          contentType(ContentType.Application.Json)
        }.body()
      }
}
