package com.velmera.attendance.ui.teacher
import androidx.compose.runtime.Composable
import com.velmera.attendance.PresenciaApp
@Composable fun PremiumBanner(app: PresenciaApp) {}
@Composable fun TierWelcome(app: PresenciaApp) {}
@Composable fun AdminScreen(app: PresenciaApp, back: () -> Unit) {}
class PictureRoster(val entries: List<com.velmera.core.RosterEntry>, val skipped: List<String>, val lines: List<String>)
suspend fun readRosterPicture(context: android.content.Context, uri: android.net.Uri): PictureRoster = TODO()
@Composable internal fun BusyButton(text: String, busyText: String, busy: Boolean, enabled: Boolean, onClick: () -> Unit) { com.velmera.attendance.ui.BigButton(text, onClick, enabled = enabled && !busy) }
