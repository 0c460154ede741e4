/*
 * Runs TutorialRepository.firstQuestItem if set, and does nothing when it is null.
 */
package com.albedor.dogryapp.tutorial

object PlayFirstQuestAction : () -> Unit {
    override fun invoke() {
        TutorialRepository.firstQuestItem?.invoke()
    }
}
