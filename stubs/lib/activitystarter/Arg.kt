// Stand-in for the ActivityStarter library: marks a property that its <Target>Starter class fills.
// optional = true: the starter may be called without it, and the property keeps its own value.
// key: the name the starter stores the value under, when not the generated one.
package activitystarter

@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD, AnnotationTarget.PROPERTY_GETTER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Arg(val key: String = "", val optional: Boolean = false)
