/*
 * Reports whether any of the three apps checked by PackInstallChecker is installed, stopping at
 * the first true result.
 */
package com.bratelio.sticker.moudle.detail

import android.content.pm.PackageManager
import app.sticker2.PackInstallChecker

internal class CheckPackagePermissionTask(
    private val manager: PackageManager,
) {
    fun run(): Boolean {
        return PackInstallChecker.isPrimaryAppInstalled(manager) || PackInstallChecker.isSecondaryAppInstalled(manager) || PackInstallChecker.isOtherAppInstalled(manager)
    }
}
