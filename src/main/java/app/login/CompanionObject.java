/*
 * Final class with no members; CompanionHolder keeps one static instance.
 */
package app.login;

public final class CompanionObject {
}
