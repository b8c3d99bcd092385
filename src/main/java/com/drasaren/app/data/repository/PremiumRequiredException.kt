package com.drasaren.app.data.repository

/** Levée quand le contenu est réservé aux abonnés (réponse 403 PREMIUM_REQUIRED). */
class PremiumRequiredException : Exception("Ce contenu est réservé aux abonnés.")
