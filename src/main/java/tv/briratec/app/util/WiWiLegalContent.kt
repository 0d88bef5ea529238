/*
 * Holds the app's privacy policy and terms of service as fixed English text, split into ordered
 * sections of an optional heading plus a body. Each document is a list of WiWiLegalSection values.
 * Its first entry has no heading and serves as the lead paragraph, and headed sections follow in
 * reading order. Nothing here is computed or chosen by language, so any change to the legal
 * wording is made directly in these string literals.
 */
package tv.briratec.app.util

/**
 * As a Kotlin object, its lists are built once, when any member is first accessed, and every
 * caller shares them. They are exposed as read-only List values created with listOf, so callers
 * read them rather than modify them.
 */
object WiWiLegalContent {
    /**
     * This is a const, so its string is inlined wherever it is read. The privacy policy's closing
     * section refers to "the date above", so this value and that policy's wording are meant to be
     * updated together.
     */
    const val LastUpdated = "Last updated: August 2026"

    /**
     * Eight sections: a headless introduction, then seven headed ones ending with Contact Us. The
     * Information We Collect body packs five paragraphs, covering account data, local preferences,
     * TV pairing data, analytics and content requests, separated by "\n\n" breaks that the display
     * must keep. The text describes app behaviour, such as preferences staying on the device and
     * pairing records expiring after about five minutes. That behaviour is not enforced here, so a
     * change to those features needs a matching edit to this text.
     */
    val PrivacyPolicy: List<WiWiLegalSection> =
        listOf(
            WiWiLegalSection(
                body = "This Privacy Policy explains what information WiWi (\"the App\", \"we\", \"us\") collects, how it is used, and the choices you have. WiWi organizes publicly available YouTube content into channels for Television and Mobile.",
            ),
            WiWiLegalSection(
                heading = "Information We Collect",
                body = "Account information (optional): if you choose to sign in with Google, we receive your name, email address, and profile photo from Google through Firebase Authentication. WiWi works fully as a guest without signing in.\n\nPreferences stored on your device: your favorite videos, which channels are shown or hidden, and your selected region are saved locally on your device or TV. They are not uploaded to our servers and do not sync between devices, even if you're signed in.\n\nTemporary sign-in pairing data (TV only): since TVs don't have a keyboard or browser suited for sign-in, signing into WiWi on a TV generates a short pairing code and QR code that you scan on your phone to complete Google sign-in. This creates a short-lived record containing your sign-in token, which is deleted automatically as soon as the TV finishes signing in, or expires after about 5 minutes if left unused.\n\nAutomatically collected usage data: WiWi uses Firebase Analytics, which automatically collects basic technical and usage information, such as device type, operating system, and app version, to help us understand how the App is used and fix problems.\n\nContent requests: to show you channels and videos, the App communicates with WiWi's own servers to retrieve the current catalog. Like any network request, this involves standard technical data (such as your IP address and request time), which we don't link to your identity beyond serving the request.",
            ),
            WiWiLegalSection(
                heading = "YouTube & Other Third-Party Services",
                body = "WiWi uses the YouTube API Services to display video content. By using WiWi, you are also agreeing to be bound by the YouTube Terms of Service (youtube.com/t/terms). Google's Privacy Policy (policies.google.com/privacy) explains how Google/YouTube handles data related to your use of embedded YouTube content and, if applicable, your Google account. WiWi's optional sign-in and analytics also run on Firebase, a Google service, covered by the same Google Privacy Policy.",
            ),
            WiWiLegalSection(
                heading = "How We Use Information",
                body = "We use the information above to show you the video catalog, let you personalize which channels you see, let you sign in across sessions if you choose to, and to understand and improve the App. We do not sell your personal information, and we do not use it for third-party advertising -- WiWi doesn't show ads.",
            ),
            WiWiLegalSection(
                heading = "Data Retention & Your Choices",
                body = "Local preferences (favorites, channel selection) stay on your device until you clear them (Settings, or by uninstalling the App). You can sign out at any time from Settings. To request deletion of your account data, contact us below and we'll remove your account record. Temporary TV pairing records are deleted automatically as described above.",
            ),
            WiWiLegalSection(
                heading = "Children's Privacy",
                body = "WiWi is not directed at children under 13, and we do not knowingly collect personal information from children.",
            ),
            WiWiLegalSection(
                heading = "Changes to This Policy",
                body = "We may update this Privacy Policy from time to time. Material changes will be reflected by updating the date above.",
            ),
            WiWiLegalSection(
                heading = "Contact Us",
                body = "Questions about this policy? Contact us at support@app.example.",
            ),
        )

    /**
     * Twelve sections: a headless introduction, then eleven headed ones ending with Contact Us.
     * The region list in What WiWi Is is plain text, so adding or dropping a region means editing
     * that sentence here. The contact sentence repeats the one in PrivacyPolicy, so a changed
     * contact address must be updated in both lists. Quotation marks inside bodies are escaped,
     * and a double hyphen stands in for a dash.
     */
    val TermsOfService: List<WiWiLegalSection> =
        listOf(
            WiWiLegalSection(
                body = "By using WiWi (\"the App\"), you agree to these Terms of Service. If you don't agree, please don't use the App.",
            ),
            WiWiLegalSection(
                heading = "What WiWi Is",
                body = "WiWi is a catalog app for Android TV and mobile devices that organizes publicly available YouTube videos into channels and categories, for Macedonia, Serbia, Bulgaria, and Canada. WiWi does not host video files itself -- all playback happens directly through YouTube.",
            ),
            WiWiLegalSection(
                heading = "YouTube Content",
                body = "Video content shown in WiWi is provided by YouTube and its creators, and is subject to YouTube's Terms of Service (youtube.com/t/terms). WiWi does not own or claim rights to this content and is not responsible for its accuracy, availability, or removal.",
            ),
            WiWiLegalSection(
                heading = "Accounts",
                body = "You can use most of WiWi as a guest. Signing in with Google is optional and lets us recognize you across sessions. You're responsible for keeping your Google account secure. We may suspend accounts we reasonably believe are being used to abuse the App.",
            ),
            WiWiLegalSection(
                heading = "Acceptable Use",
                body = "You agree not to: (a) reverse-engineer, scrape, or interfere with WiWi's servers or the App; (b) use the App for any unlawful purpose; (c) attempt to bypass regional restrictions in a way that violates YouTube's own terms.",
            ),
            WiWiLegalSection(
                heading = "Intellectual Property",
                body = "The WiWi name, design, and software belong to WiWi's developer. All video content, thumbnails, channel names and related material belong to their respective owners (YouTube creators and rights holders) and are used for the purpose of organizing and displaying publicly available content.",
            ),
            WiWiLegalSection(
                heading = "Availability & Changes",
                body = "We may add, remove, or change channels, features, or regions at any time without notice. We may also update or discontinue the App.",
            ),
            WiWiLegalSection(
                heading = "Disclaimer & Limitation of Liability",
                body = "WiWi is provided \"as is\", without warranties of any kind. We don't guarantee uninterrupted or error-free operation. To the maximum extent permitted by law, WiWi and its developer are not liable for indirect or consequential damages arising from your use of the App.",
            ),
            WiWiLegalSection(
                heading = "Termination",
                body = "We may suspend or terminate access to WiWi for violations of these Terms.",
            ),
            WiWiLegalSection(
                heading = "Governing Law",
                body = "These Terms are governed by the laws of the Republic of North Macedonia, without regard to conflict-of-law principles.",
            ),
            WiWiLegalSection(
                heading = "Changes to These Terms",
                body = "We may update these Terms from time to time. Continued use of the App after changes means you accept the updated Terms.",
            ),
            WiWiLegalSection(
                heading = "Contact Us",
                body = "Questions about these Terms? Contact us at support@app.example.",
            ),
        )
}
