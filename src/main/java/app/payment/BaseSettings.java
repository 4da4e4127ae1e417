package app.payment;

/**
 * No fields, methods or constructor of its own.
 */
public class BaseSettings {
}
