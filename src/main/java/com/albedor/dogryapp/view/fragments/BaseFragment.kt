package com.albedor.dogryapp.view.fragments

import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment

/**
 * Fragment's own onCreateView inflates layoutId into the container, not attached.
 */
abstract class BaseFragment(@LayoutRes layoutId: Int) : Fragment(layoutId)
