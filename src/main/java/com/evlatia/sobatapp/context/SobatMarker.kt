package com.evlatia.sobatapp.context

/**
 * Marker interface without members.
 */
interface SobatMarker
