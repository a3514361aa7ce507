/*
 * Holds one shared OpenIdRequest instance in the static Companion field.
 */
package app.login;

public abstract class ArgumentHolder {
    public static final OpenIdRequest Companion = new OpenIdRequest();

}
