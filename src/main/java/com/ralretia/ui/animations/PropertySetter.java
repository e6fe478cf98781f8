package com.ralretia.ui.animations;

import com.surelogic.Immutable;
import com.surelogic.Utility;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import org.jdesktop.core.animation.i18n.I18N;
import org.jdesktop.core.animation.timing.Animator;
import org.jdesktop.core.animation.timing.Interpolator;
import org.jdesktop.core.animation.timing.KeyFrames;
import org.jdesktop.core.animation.timing.KeyFramesTimingTarget;
import org.jdesktop.core.animation.timing.TimingTarget;

/**
 * A <tt>PropertySetter</tt> provides convenience factory methods for
 * constructing instances of {@link KeyFramesTimingTarget} that set a specific
 * property in a specified object using provided key frames. To use a
 * <tt>PropertySetter</tt>, a bean property on the target object must have a
 * setter (e.g. <tt>setFoo(<i>T</i>)</tt>) method defined, and, for the
 * <tt>getTargetTo</tt> methods, also a getter (e.g. <tt>getFoo()</tt>).
 * 
 * For example, a target that makes an object go through a series of
 * "angle" values when played can be built as follows:
 * 
 * <pre>
 * PropertySetter.getTarget(object, &quot;angle&quot;, 0., 360.);
 * </pre>
 * 
 * Since the bean property "angle" should have a setter named
 * <tt>setAngle(<i>T</i>)</tt>, exposure of the property to the animation
 * framework removes the need to remember to update the UI at each timing event.
 * 
 * Some usage notes:
 * <ul>
 * <li>
 * Targets returned by <tt>PropertySetter</tt> will have their <tt>begin</tt> method
 * called when the {@link Animator} they are in starts.</li>
 * <li>
 * Targets returned by <tt>PropertySetter</tt> will have their <tt>end</tt> method
 * called when the {@link Animator} they are in ends.</li>
 * <li>
 * Targets returned by the <tt>getTargetTo</tt> methods will get, as first key frame value,
 * current value of the animated property when <tt>begin</tt> method is called.
 * Pay attention to the implicit data dependence that results.
 * </ul>
 * 
 * These instances also provide full support for non-linear value
 * {@link Interpolator interpolation}.
 */
@Immutable
@Utility
public final class PropertySetter {

    /**
     * Get a timing target to vary a named bean property between key frame
     * values.
     * <p>
     * Note the degree of flexibility supported by <i>keyFrames</i>. The values
     * do not explicitly have to be monotonically increasing; nor does a linear
     * interpolation has to be used between keyframe values.
     * <p>
     * Since names can be mis-typed, this method is <i>NOT</i> recommended for
     * public use.
     * 
     * @param object
     *            the object modified by the target.
     * @param propertyName
     *            the name of the property that's modified by this target.
     * @param keyFrames
     *            an instance of {@link KeyFrames} describing the values for the
     *            required property between the key frame.
     * @return a target to vary a property between key frame values.
     * @throws IllegalArgumentException
     *             if <i>object</i>, <i>propertyName</i>, or <i>keyframes</i> is
     *             <tt>null</tt>; or a setter method can't be
     *             found for <i>object</i> and <i>propertyName</i>.
     */
    public static <T> TimingTarget getTarget(final Object object, final String propertyName, final KeyFrames<T> keyFrames) {
        return getTargetHelper(object, propertyName, keyFrames, false);
    }

    /**
     * Get a timing target to vary a named bean property between key frame
     * values.
     * <p>
     * Since names can be mis-typed, this method is <i>NOT</i> recommended for
     * public use.
     * 
     * @param object
     *            the object modified by the target.
     * @param propertyName
     *            the name of the property that's modified by this target.
     * @param values
     *            the values for the required property at the key frames.
     * @return a target to vary a property between key frame values such that
     *         the resulting trajectory between values at key frames is straight
     *         line.
     * @throws IllegalArgumentException
     *             if <i>object</i>, <i>propertyName</i>, or <i>keyframes</i> is
     *             <tt>null</tt>; or a setter method can't be
     *             found for <i>object</i> and <i>propertyName</i>; or
     *             <i>values</i> is empty.
     */
    public static <T> TimingTarget getTarget(final Object object, final String propertyName, final T ... values) {
        // The values become evenly spaced key frames; an empty array is rejected by the KeyFrames
        // builder.
        final KeyFrames<T> keyFrames = new KeyFrames.Builder<T>().addFrames(values).build();
        return getTarget(object, propertyName, keyFrames);
    }

    /**
     * Get a timing target to vary a named bean property between key frame
     * values.
     * <p>
     * Since names can be mis-typed, this method is <i>NOT</i> recommended for
     * public use.
     * 
     * @param object
     *            the object modified by the target.
     * @param propertyName
     *            the name of the property that's modified by this target.
     * @param interpolator
     *            an <tt>Interpolator</tt> to apply between key frame values.
     * @param values
     *            the values for the required property at the key frames.
     * @return a target to vary a property between key frame values.
     * @throws IllegalArgumentException
     *             if <i>object</i>, <i>propertyName</i>, or <i>keyframes</i> is
     *             <tt>null</tt>; or a setter method can't be
     *             found for <i>object</i> and <i>propertyName</i>; or
     *             <i>values</i> is empty.
     */
    public static <T> TimingTarget getTarget(final Object object, final String propertyName,
    		final Interpolator interpolator, final T ... values) {
        final KeyFrames<T> keyFrames = new KeyFrames.Builder<T>().setInterpolator(interpolator).addFrames(values).build();
        return getTarget(object, propertyName, keyFrames);
    }

    /**
     * Get a timing target to vary a named bean property between the property
     * value at animation start and the following key frame values.
     * <p>
     * Please note the implicit data dependence when you use this method. The
     * value of the property is queried at the beginning of the
     * {@link TimingTarget#begin(org.jdesktop.core.animation.timing.Animator)}
     * . Hence, the actual values interpolated do depend on the execution order
     * of good old <i>TimingTarget</i> interface.
     * 
     * @param object
     *            the object modified by the target.
     * @param propertyName
     *            the name of the property that's modified by this target.
     * @param keyFrames
     *            an instance of {@link KeyFrames} describing the values for the
     *            required property between the key frame; the first frame is
     *            replaced by the property value at animation start.
     * @return a target to vary a property from the value at the beginning of
     *         an animation.
     * @throws IllegalArgumentException
     *             if <i>object</i>, <i>propertyName</i>, or <i>keyframes</i> is
     *             <tt>null</tt>; or a getter and/or setter method can't be
     *             found for <i>object</i> and <i>propertyName</i>.
     */
    public static <T> TimingTarget getTargetTo(final Object object, final String propertyName, final KeyFrames<T> keyFrames) {
        return getTargetHelper(object, propertyName, keyFrames, true);
    }

    /**
     * Get a timing target to vary a named bean property between the property
     * value at animation start and the given values.
     * 
     * Please note the implicit data dependence when you use this method. The
     * value of the property is queried at the beginning of the
     * {@link TimingTarget#begin(org.jdesktop.core.animation.timing.Animator)}
     * . Hence, the actual values interpolated do depend on the execution order
     * of good old <i>TimingTarget</i> interface.
     * 
     * @param object
     *            the object modified by the target.
     * @param propertyName
     *            the name of the property that's modified by this target.
     * @param values
     *            the values of the property to go through after the start value.
     * @return a target to vary a property from the value at the beginning of
     *         an animation.
     * @throws IllegalArgumentException
     *             if <i>object</i>, <i>propertyName</i>, or <i>keyframes</i> is
     *             <tt>null</tt>; or a getter and/or setter method can't be
     *             found for <i>object</i> and <i>propertyName</i>.
     */
    public static <T> TimingTarget getTargetTo(final Object object, final String propertyName, final T ... values) {
        // values[0] seeds the builder and is added again by addFrames. For example, ("scale", 2f)
        // builds frames [2, 2]. begin() then replaces the first frame with the current value,
        // giving [current, 2]. An empty array throws ArrayIndexOutOfBoundsException here.
        final KeyFrames<T> keyFrames = new KeyFrames.Builder<T>(values[0]).addFrames(values).build();
        return getTargetTo(object, propertyName, keyFrames);
    }

    /**
     * Get a timing target to vary a named bean property between the property
     * value at animation start and the given values.
     * 
     * Please note the implicit data dependence when you use this method. The
     * value of the property is queried at the beginning of the
     * {@link TimingTarget#begin(org.jdesktop.core.animation.timing.Animator)}
     * . Hence, the actual values interpolated do depend on the execution order
     * of good old <i>TimingTarget</i> interface.
     * 
     * @param object
     *            the object modified by the target.
     * @param propertyName
     *            the name of the property that's modified by this target.
     * @param interpolator
     *            an <tt>Interpolator</tt> to apply between key frame values.
     * @param values
     *            the values of the property to go through after the start value.
     * @return a target to vary a property from the value at the beginning of
     *         an animation.
     * @throws IllegalArgumentException
     *             if <i>object</i>, <i>propertyName</i>, or <i>keyframes</i> is
     *             <tt>null</tt>; or a getter and/or setter method can't be
     *             found for <i>object</i> and <i>propertyName</i>.
     */
    public static <T> TimingTarget getTargetTo(final Object object, final String propertyName,
			final Interpolator interpolator, final T ... values) {
        // Same frame layout as above: the first frame is a placeholder for the start value that
        // begin() reads.
        final KeyFrames<T> keyFrames = new KeyFrames.Builder<T>(values[0]).setInterpolator(interpolator).addFrames(values).build();
        return getTargetTo(object, propertyName, keyFrames);
    }

    /**
     * Private constructor.
     */
    private PropertySetter() {
        // prevent construction for all
        throw new AssertionError();
    }

    /**
     * Helper method to create proper target.
     * 
     * @param object
     *            the object modified by the returned target instance.
     * @param propertyName
     *            the name of the property that's modified by this target.
     * @param keyFrames
     *            an instance of {@link KeyFrames} describing the values for the
     *            required property between the key frame.
     * @param isToAnimation
     *            <tt>true</tt> if this is a "to" animation.
     * @return a target to vary the property.
     * @throws IllegalArgumentException
     *             if <i>object</i>, <i>propertyName</i>, or <i>keyframes</i> is
     *             <tt>null</tt>; or a getter and/or setter method can't be
     *             found for <i>object</i> and <i>propertyName</i>.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static TimingTarget getTargetHelper(final Object object, final String propertyName,
                                                final KeyFrames<?> keyFrames, final boolean isToAnimation) {
        // These three checks run before any introspection, so a null argument never reaches the
        // reflection calls.
        if (object == null) {
            throw new IllegalArgumentException(I18N.err(1, "object"));
        }
        if (propertyName == null) {
            throw new IllegalArgumentException(I18N.err(1, "propertyName"));
        }
        if (keyFrames == null) {
            throw new IllegalArgumentException(I18N.err(1, "keyFrames"));
        }

        // The cast drops the element type. A value of the wrong type for the setter fails only at
        // invoke time, as IllegalStateException.
        KeyFrames<Object> objectKeyFrames = (KeyFrames<Object>) keyFrames;

        // An empty propertyName throws StringIndexOutOfBoundsException here, not
        // IllegalArgumentException.
        final String firstChar = propertyName.substring(0, 1);
        final String remainder = propertyName.substring(1);
        // A fixed locale keeps the capitalisation independent of the default locale. In a Turkish
        // locale, "index" would otherwise become "setİndex".
        final String propertySetterName = "set" + firstChar.toUpperCase(Locale.ENGLISH) + remainder;

        Method propertySetter;
        try {
            // A null read-method name makes the descriptor look up only the setter, so a "from"
            // target needs no getter.
            PropertyDescriptor pd = new PropertyDescriptor(propertyName, object.getClass(), null, propertySetterName);
            propertySetter = pd.getWriteMethod();
        } catch (IntrospectionException ex) {
            throw new IllegalArgumentException(I18N.err(30, propertySetterName, propertyName, object.toString()), ex);
        }

        if (isToAnimation) {
            final String propertyGetterName = "get" + firstChar.toUpperCase(Locale.ENGLISH) + remainder;
            Method propertyGetter;
            try {
                // The getter is looked up only for "to" animations, which read the start value in
                // begin().
                PropertyDescriptor pd = new PropertyDescriptor(propertyName, object.getClass(), propertyGetterName, null);
                propertyGetter = pd.getReadMethod();
                return new PropertySetterToTimingTarget(objectKeyFrames, object, propertyGetter, propertySetter);
            } catch (IntrospectionException ex) {
                throw new IllegalArgumentException(I18N.err(30, propertyGetterName, propertyName, object.toString()), ex);
            }
        } else {
            return new PropertySetterTimingTarget(objectKeyFrames, object, propertySetter);
        }
    }

    /**
     * A timing target uses reflection to set a given property.
     */
    private static class PropertySetterTimingTarget extends KeyFramesTimingTarget<Object> {
        protected final Object f_object;

        protected final Method f_propertySetter;

        public PropertySetterTimingTarget(final KeyFrames<Object> keyFrames, final Object object, final Method propertySetter) {
            super(keyFrames);
            f_object = object;
            f_propertySetter = propertySetter;
        }

        /**
         * Any failure of the reflective call, including a wrong argument type or an exception
         * thrown by the setter, surfaces as IllegalStateException on the timing thread.
         */
        @Override
        public void valueAtTimingEvent(final Object value, final double fraction, final Animator source) {
            try {
                /**
                 * In a better implementation, we would probably add an
                 * assertion to check that the property setter has only one
                 * parameter whose type is equal to the type of the input value.
                 */
                this.f_propertySetter.invoke(this.f_object, new Object[] {value});
            } catch (final Exception ex) {
                throw new IllegalStateException(I18N.err(31, this.f_propertySetter.getName(), this.f_object.toString()), ex);
            }
        }
    }

    /**
     * A timing target that uses reflection to set a given property. In
     * addition, this timing target performs a "to animation", that is the
     * animation starts from the property's value when it begins.
     */
    private final static class PropertySetterToTimingTarget extends PropertySetterTimingTarget {
        /**
         * Holds the frames rebuilt at each begin(). It stays null until the first begin(), so
         * timingEvent does nothing before then. A restart re-reads the getter and animates from
         * the value at that moment.
         */
        private final AtomicReference<KeyFrames<Object>> f_keyFrames = new AtomicReference<>();

        private final Method f_propertyGetter;

        public PropertySetterToTimingTarget(final KeyFrames<Object> keyFrames, final Object object, final Method propertyGetter,
                                            final Method propertySetter) {
            super(keyFrames, object, propertySetter);
            f_propertyGetter = propertyGetter;
        }

        /**
         * Rebuilds the frames from the property's current value and the stored frames without
         * their first placeholder.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void begin(final Animator source) {
            try {
                final Object startValue = this.f_propertyGetter.invoke(this.f_object);
                final KeyFrames.Builder<Object> builder = new KeyFrames.Builder<>(startValue);
                boolean first = true;
                // The first stored frame is the values[0] copy added by the builder seed, so it is
                // dropped.
                for (KeyFrames.Frame<Object> keyFrame : this.getKeyFrames()) {
                    if (first) {
                        first = false;
                        // CONSIDER could check that this equals source value
                    } else {
                        builder.addFrame(keyFrame);
                    }
                }
                f_keyFrames.set(builder.build());
                // Applies fraction 0 at once, so the setter is called with the start value as soon
                // as the animator begins.
                timingEvent(source, 0.0);
            } catch (final Exception ex) {
                throw new IllegalStateException(I18N.err(31, this.f_propertyGetter.getName(), this.f_object.toString()), ex);
            }
        }

        /**
         * Overrides the parent so that the frames rebuilt in begin() are used instead of the ones
         * passed to the constructor.
         */
        @Override
        public void timingEvent(final Animator source, final double fraction) {
            KeyFrames<Object> keyFrames = f_keyFrames.get();
            if (keyFrames != null) {
                valueAtTimingEvent(keyFrames.getInterpolatedValueAt(fraction), fraction, source);
            }
        }
    }
}
