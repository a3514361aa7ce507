/*
 * Holds one shared CompanionObject instance in the static Companion field.
 */
package app.login;

public abstract class CompanionHolder {
    public static final CompanionObject Companion = new CompanionObject();

}
