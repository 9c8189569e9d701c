// Stand-in for Square Mortar 0.20's mortar.MortarScope (not served by any registry): a small
// working replacement. Named scopes form a tree; each scope holds named services and is found
// through Context.getSystemService, where a context that serves a scope answers SERVICE_NAME.
package mortar;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class MortarScope {

    static final String SERVICE_NAME = MortarScope.class.getName();

    private final String name;
    private final MortarScope parent;
    private final Map<String, Object> services;
    private final Map<String, MortarScope> children = new LinkedHashMap<>();

    private MortarScope(String name, MortarScope parent, Map<String, Object> services) {
        this.name = name;
        this.parent = parent;
        this.services = services;
    }

    /** The scope that the context serves, or null when it serves none. */
    public static MortarScope getScope(Context context) {
        return (MortarScope) context.getSystemService(SERVICE_NAME);
    }

    /** The child of the context's scope with the given name, or null. */
    public static MortarScope findChild(Context context, String name) {
        MortarScope scope = getScope(context);
        return scope == null ? null : scope.children.get(name);
    }

    /** Starts a child of the context's scope. */
    public static Builder buildChild(Context context) {
        MortarScope scope = getScope(context);
        if (scope == null) {
            throw new IllegalArgumentException("No Mortar scope is served by " + context);
        }
        return new Builder(scope);
    }

    public static Builder buildRootScope() {
        return new Builder(null);
    }

    public String getName() {
        return name;
    }

    /** True for services of this scope or of its parents, and for the scope itself. */
    public boolean hasService(String serviceName) {
        return SERVICE_NAME.equals(serviceName) || services.containsKey(serviceName)
                || (parent != null && parent.hasService(serviceName));
    }

    @SuppressWarnings("unchecked")
    public <T> T getService(String serviceName) {
        if (SERVICE_NAME.equals(serviceName)) {
            return (T) this;
        }
        if (services.containsKey(serviceName)) {
            return (T) services.get(serviceName);
        }
        if (parent != null) {
            return parent.getService(serviceName);
        }
        throw new IllegalArgumentException("No service " + serviceName + " in scope " + name);
    }

    public static class Builder {
        private final MortarScope parent;
        private final Map<String, Object> services = new LinkedHashMap<>();

        Builder(MortarScope parent) {
            this.parent = parent;
        }

        public Builder withService(String serviceName, Object service) {
            services.put(serviceName, service);
            return this;
        }

        public MortarScope build(String name) {
            if (parent != null && parent.children.containsKey(name)) {
                throw new IllegalStateException("Scope " + name + " already exists");
            }
            MortarScope scope = new MortarScope(name, parent, services);
            if (parent != null) {
                parent.children.put(name, scope);
            }
            return scope;
        }
    }
}
