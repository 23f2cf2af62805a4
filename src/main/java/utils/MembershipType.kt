/*
 * Declaration order fixes each plan's ordinal, so reordering would change stored and sent values.
 */
package utils

/**
 * The user's plan. Callers store and compare the ordinal (0, 1, 2), which is also sent to the
 * server as requestedAs.
 */
enum class MembershipType {
    FREE,
    BASIC,
    ADVANCE
}
