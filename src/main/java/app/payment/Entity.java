package app.payment;

import java.io.Serializable;

/**
 * Base type of the objects the DAOs store.
 */
public class Entity implements Serializable {

    /**
     * No state; subclasses inherit Serializable and this public no-argument constructor.
     */
    public Entity() {}
}
