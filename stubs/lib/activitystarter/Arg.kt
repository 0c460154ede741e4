// Stand-in for the ActivityStarter library: marks a property that its <Target>Starter class fills.
// optional = true: the starter may be called without it, and the property keeps its own value.
package activitystarter

@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Arg(val optional: Boolean = false)
