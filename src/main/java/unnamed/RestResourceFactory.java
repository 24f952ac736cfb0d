/*
 * Instantiates the class reflectively; any failure to construct it becomes an
 * IllegalArgumentException that names the class and keeps the cause.
 */
package unnamed;

/**
 * Creates resources through their public no-argument constructors.
 */
public class RestResourceFactory implements RestResourceCreator {
    @Override
    public RestResource createResource(Class<? extends RestResource> resourceClass) {
        try {
            return resourceClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot create " + resourceClass.getName(), e);
        }
    }
}
