package javax.microedition;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric never loads javax.* classes into its sandbox, so the port layer (javax.microedition.*)
 * would see the plain android.jar and a second copy of every game class. This runner has the sandbox
 * load javax.microedition.* (not the khronos GL classes of Android itself) like the rest of the app.
 */
public class PortTestRunner extends RobolectricTestRunner {
	public PortTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}
	
	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		InstrumentationConfiguration base = super.createClassLoaderConfig(method);
		try {
			return new PortConfiguration(field(base, "classNameTranslations"), field(base, "interceptedMethods"),
					field(base, "instrumentedPackages"), field(base, "instrumentedClasses"), field(base, "classesToNotAcquire"),
					field(base, "packagesToNotAcquire"), field(base, "classesToNotInstrument"), field(base, "packagesToNotInstrument"),
					(String) field(base, "classesToNotInstrumentRegex"));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
	
	private static Object field(InstrumentationConfiguration config, String name) throws ReflectiveOperationException {
		Field f = InstrumentationConfiguration.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(config);
	}
	
	@SuppressWarnings("unchecked")
	private static class PortConfiguration extends InstrumentationConfiguration {
		PortConfiguration(Object translations, Object intercepted, Object pkgs, Object classes, Object notAcquire,
				Object pkgsNotAcquire, Object notInstrument, Object pkgsNotInstrument, String regex) {
			super((Map<String, String>) translations, (Collection) intercepted, (Collection<String>) pkgs, (Collection<String>) classes,
					(Collection<String>) notAcquire, (Collection<String>) pkgsNotAcquire, (Collection<String>) notInstrument,
					(Collection<String>) pkgsNotInstrument, regex);
		}
		
		@Override
		public boolean shouldAcquire(String name) {
			if (name.startsWith("javax.microedition.") && !name.startsWith("javax.microedition.khronos.")
					&& !name.startsWith(PortTestRunner.class.getName())) {
				return true;
			}
			return super.shouldAcquire(name);
		}
	}
}
