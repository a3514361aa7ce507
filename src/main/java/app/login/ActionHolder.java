/*
 * Holds one shared AuthApiCompanion instance in the static Companion field.
 */
package app.login;

public abstract class ActionHolder {
    public static final AuthApiCompanion Companion = new AuthApiCompanion();

}
