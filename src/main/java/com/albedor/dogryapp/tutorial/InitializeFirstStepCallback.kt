package com.albedor.dogryapp.tutorial

object InitializeFirstStepCallback : () -> Unit {
    override fun invoke() {
        // Does nothing while firstQuestItem is null.
        TutorialRepository.firstQuestItem?.invoke()
    }
}
