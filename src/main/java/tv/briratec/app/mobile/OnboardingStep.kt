package tv.briratec.app.mobile

// ── Onboarding ────────────────────────────────────────────────────────────────

internal enum class OnboardingStep { Tutorial, SelectCountry, SelectChannels, SignIn, Done }
