/*
 * Lists the policy pages and builds each page's URL by joining its path to one fixed base address.
 */
package com.albedor.dogryapp.policy

enum class Policies(path: String) {
    PERMISSION_POPUP_1("m/terms/privacy/extract/?language_gk="),
    RULES("m/terms/service/"),
    POINTS_RULES("m/terms/point-award/"),
    PRIVACY_POLICY("m/terms/privacy/");

    /**
     * PERMISSION_POPUP_1 ends in an open query parameter, so its callers append a value to the
     * URL.
     */
    val url = "https://policies.example/$path"
}
