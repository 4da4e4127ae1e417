/*
 * A callback that produces a new instance for the requested type.
 */
package json;

import java.lang.reflect.Type;

public interface ObjectCreator<T>
{
	T create(Type typeOfT);
}
