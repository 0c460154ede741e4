// Stand-in for the ActivityStarter library: marks a class that has a <Target>Starter class
// (includeStartForResult: the starter also has startForResult methods). It carries no behaviour.
package activitystarter

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class MakeActivityStarter(val includeStartForResult: Boolean = false)
