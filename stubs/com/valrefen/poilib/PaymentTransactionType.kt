// Stand-in for the ValreFen card reader SDK's PaymentTransactionType enum (device SDK, not served): only the members this project's files use.
package com.valrefen.poilib

enum class PaymentTransactionType { UNDEFINED, SALE, REFUND, ACCOUNT_VERIFY }
