package app.analytics

import java.util.regex.Pattern

object UserAgent {

    // everything after the first whitespace, or "" if there is none
    private fun substringAfterSpace(str: String): String {
        val p = Pattern.compile("(?<=\\s).*")
        val m = p.matcher(str)
        return if (m.find()) m.group() else ""
    }

    fun buildUserAgent(): String {
        val agentVal = System.getProperty("http.agent") ?: ""
        // "A/1 B C" gives "DemoApp/1.0 B C"; a missing property or one without whitespace leaves
        // "DemoApp/1.0 " with a trailing space.
        return "DemoApp/1.0 " + substringAfterSpace(agentVal)
    }
}
