/*
 * Reports whether the build is a debug build. As written, it returns false in every case.
 */
package com.albedor.dogryapp.utills

class BuildConfigHelper {
	companion object {
		fun isDebugBuild(): Boolean {
			return false
		}

	}
}
