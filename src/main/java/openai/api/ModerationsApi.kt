package openai.api

import http.Requester

/**
 * Moderations API implementation.
 */
internal class ModerationsApi(
    private val requester: Requester
) {

}
