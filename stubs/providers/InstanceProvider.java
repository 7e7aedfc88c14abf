// Stand-in for the renamed Dagger InstanceFactory (outside code, not rebuilt): a provider that always returns the instance it was given.
package providers;

import javax.inject.Provider;

public final class InstanceProvider implements Provider {
    public final Object instance;

    public InstanceProvider(Object instance) {
        this.instance = instance;
    }

    @Override
    public Object get() {
        return instance;
    }
}
