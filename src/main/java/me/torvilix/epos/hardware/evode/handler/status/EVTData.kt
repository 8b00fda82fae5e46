/*
 * Holds three compile-time text tables for a card-terminal protocol: intermediate status codes
 * with English and German display texts, bitmap field identifiers with their length and encoding,
 * and result codes with their meanings. Each table is a raw multi-line string whose entries begin
 * with a two-digit hex code; the status and result tables follow it with the same value in
 * decimal. Nothing here parses the tables, so any lookup has to split the strings itself. Because
 * raw strings without trimIndent keep their layout, each constant begins and ends with a newline.
 * The three constants share no state and need no call order.
 */
package me.torvilix.epos.hardware.evode.handler.status

/**
 * Each entry reads: hex code, decimal code, an optional lone x, then the English text followed by
 * the German text. Most rows have no separator between the two languages; a few use a comma.
 * Longer entries wrap over several lines, and some lines carry no leading code, so a parser must
 * not treat every line as a new entry. Codes 0x41 to 0x5D mostly repeat 0x01 to 0x1D with the 0x40
 * bit set and add the remove-card text. For example, 0x0C (12) is card not readable, and 0x4C (76
 * = 12 + 64) is the same plus remove card.
 */
const val STAUTS_DATA = """
00 0 PT is waiting for amount-confirmation BZT wartet auf Betragbestätigung
01 1 x Please watch PIN-Pad Bitte Anzeigen auf dem PIN-Pad beachten
02 2 x Please watch PIN-Pad Bitte Anzeigen auf dem PIN-Pad beachten
03 3 x Not accepted Vorgang nicht möglich
04 4 PT is waiting for response from FEP BZT wartet auf Antwort vom FEP
05 5 PT is sending auto-reversal BZT sendet Autostorno
06 6 PT is sending post-bookings BZT sendet Nachbuchungen
07 7 x Card not admitted Karte nicht zugelassen
08 8 x Card unknown / undefined Karte unbekannt / undefiniert
09 9 x Expired card Karte verfallen
0A 10 x Insert card Karte einstecken
0B 11 Please remove card! Bitte Karte entnehmen!
0C 12 x Card not readable Karte nicht lesbar
0D 13 x Processing error Vorgang abgebrochen
0E 14 x Please wait... Vorgang wird bearbeitet bitte warten...
0F 15 PT is commencing an automatic end-of-day batch,BZT leitet einen automatischen Kassenab-schluss ein
10 16 x Invalid card Karte ungültig
11 17 Balance display Guthabenanzeige
12 18 x System malfunction Systemfehler
13 19 x Payment not possible Zahlung nicht möglich
14 20 x Credit not sufficient Guthaben nicht ausreichend
15 21 x Incorrect PIN Geheimzahl falsch
16 22 Limit not sufficient Limit nicht ausreichend
17 23 x Please wait... Bitte warten...
18 24 x PIN try limit exceeded Geheimzahl zu oft falsch
19 25 x Card-data incorrect Kartendaten falsch
1A 26 Service-mode Servicemodus
1B 27 x Approved. Please fill-up Autorisierung erfolgt. Bitte tanken
1C 28 x Approved. Please take goods Zahlung erfolgt. Bitte Ware entnehmen
1D 29 x Declined Autorisierung nicht möglich
26 38 PT is waiting for input of the mobile-number,BZT wartet auf Eingabe der Mobilfunk-nummer
27 39 PT is waiting for repeat of mobile number BZT wartet auf Wiederholung der Mobil-funknummer
28 40 Currency selection, please wait... Währungsauswahl, bitte warten...
29 41 Language selection, please wait... Sprachauswahl, bitte warten...
2A 42 For loading please insert card Zum Laden Karte einstecken
2B 43 Emergency transaction, please wait Offline-Notbetrieb, bitte warten
2C 44 Application selection, please wait Auswahl Debit/Kredit, bitte warten
41 65 Please watch PIN-Pad Please remove card! Bitte Anzeigen auf dem PIN-Pad beachten Bitte Karte entnehmen!
42 66 Please watch PIN-Pad Please remove card! Bitte Anzeigen auf dem PIN-Pad beachten Bitte Karte entnehmen!
43 67 x Not accepted Please remove card! Vorgang nicht möglich Bitte Karte entnehmen!
44 68 PT is waiting for response from FEP Please remove card! BZT wartet auf Antwort vom FEP Bitte Karte entnehmen!
45 69 PT is sending auto-reversal Please remove card! BZT sendet Autostorno Bitte Karte entnehmen!
46 70 PT is sending post-booking
Please remove card!
BZT sendet Nachbuchungen
Bitte Karte entnehmen!
47 71 x Card not admitted
Please remove card!
Karte nicht zugelassen
Bitte Karte entnehmen!
48 72 x Card unknown / undefined
Please remove card!
Karte unbekannt / undefiniert
Bitte Karte entnehmen!
49 73 x Expired card
Please remove card!
Karte verfallen
Bitte Karte entnehmen!
4A 74
4B 75 Please remove card! Bitte Karte entnehmen!
4C 76 x Card not readable
Please remove card!
Karte nicht lesbar
Bitte Karte entnehmen!
ECR-Interface
ZVT-Protocol
PA00P015_13.08_en.docx
Revision: 13.08
4D 77 x Processing error
Please remove card!
Vorgang abgebrochen
Bitte Karte entnehmen!
4E 78 x Please wait
Please remove card!
Vorgang wird bearbeitet bitte warten...
Bitte Karte entnehmen!
4F 79 PT is commencing an automatic end-of-
day batch
Please remove card!
BZT leitet einen automatischen Kassenab-
schluss ein
Bitte Karte entnehmen!
50 80 x Invalid card
Please remove card!
Karte ungültig
Bitte Karte entnehmen!
51 81 Balance display
Please remove card!
Guthabenanzeige
Bitte Karte entnehmen!
52 82 x System malfunction
Please remove card!
Systemfehler
Bitte Karte entnehmen!
53 83 x Payment not possible
Please remove card!
Zahlung nicht möglich
Bitte Karte entnehmen!
54 84 Credit not sufficient
Please remove card!
Guthaben nicht ausreichend
Bitte Karte entnehmen!
55 85 x Incorrect PIN
Please remove card!
Geheimzahl falsch
Bitte Karte entnehmen!
56 86 Limit not sufficient
Please remove card!
Limit nicht ausreichend
Bitte Karte entnehmen!
57 87 x Please wait...
Please remove card!
Bitte warten...
Bitte Karte entnehmen!
58 88 x PIN try limit exceeded
Please remove card!
Geheimzahl zu oft falsch
Bitte Karte entnehmen!
59 89 x Card-data incorrect
Please remove card!
Kartendaten falsch
Bitte Karte entnehmen!
5A 90 Service-mode
Please remove card!
Servicemodus
Bitte Karte entnehmen!
5B 91 x Approved. Please fill-up
Please remove card!
Autorisierung erfolgt. Bitte tanken
Bitte Karte entnehmen!
5C 92 x Approved. Please take goods
Please remove card!
Zahlung erfolgt. Bitte Ware entnehmen
Bitte Karte entnehmen!
5D 93 x Declined
Please remove card!
Autorisierung nicht möglich
Bitte Karte entnehmen!
66 102 PT is waiting for input of the mobil-number
Please remove card!
BZT wartet auf Eingabe der Mobilfunk-
nummer
Bitte Karte entnehmen!
67 103 PT is waiting for repeat of the mobil-num-
ber
Please remove card!
BZT wartet auf Wiederholung der Mobil-
funknummer
Bitte Karte entnehmen!
68 104 PT has detected customer card insertion BZT hat Einstecken der Kundenkarte er-
kannt
69 105 Please select DCC Bitte DCC auswählen
C7 199 PT is waiting for input of the mileage BZT wartet auf Eingabe des Kilometer-
stands
C8 200 PT is waiting for cashier BZT wartet auf Kassierer
C9 201 PT is commencing an automatic diagnosis BZT leitet eine automatische Diagnose ein
ECR-Interface
ZVT-Protocol
PA00P015_13.08_en.docx
Revision: 13.08
Page 128 of 199
Commands, Bitmaps, Error Messages
© Verband der Terminalhersteller in Deutschland e.V.
value
hex.
value
dec.
1)
Definition Bedeutung
CA 202 PT is commencing an automatic initialisa-
tion
BZT leitet eine automatische Initialisierung
ein
CB 203 Merchant-journal full Händlerjournal voll
CC 204 Debit advice not possible, PIN required Lastschrift nicht möglich, PIN notwendig
D2 210 Connecting dial-up DFÜ-Verbindung wird hergestellt
D3 211 Dial-up connection made DFÜ-Verbindung besteht
E0 224 PT is waiting for application-selection BZT wartet auf Anwendungsauswahl
E1 225 PT is waiting for language-selection BZT wartet auf Sprachauswahl
E2 226 PT requests to use the cleaning card BZT fordert auf, die Reinungskarte zu be-
nutzen
F1 241 Offline Offline
F2 242 Online Online
F3 243 Offline transaction Offline-Transaktion
"""

const val result_bmp = """
01 1 byte binary Timeout
02 1 byte binary Maximal number of status informations
03 1 byte binary Service byte, bit-field. Meaning of bits depends on command this field is used in.
04 6 byte BCD Amount in minor currency units
05 1 byte binary Pump number, range 00 - FF
06 TLV-encoded TLV-container; length according to TLV-encoding (not LLL-Var !)
0B 3 byte BCD Trace number
0C 3 byte BCD Time, format HHMMSS
0D 2 byte BCD Date, format MMDD (see also AA)
0E 2 byte BCD Expiry-date, format YYMM
17 2 byte BCD Card sequence-number
19 1 byte binary ${'\uf0b7'} Status-byte as defined in Registration (06 00)
${'\uf0b7'} Payment-type as defined in Authorization (06 01)
${'\uf0b7'} Card-type as defined in Read Card (06 C0)
22 LL-Var BCD PAN / EF_ID, 'E' used to indicate a masked numeric digit1
. If the card-number contains
an odd number of digits, it is padded with an ‘F’.
23 LL-Var Track 2 data, without start and end markers; 'E' used to indicate a masked numeric
digit
24 LLL-Var Track 3 data, without start and end markers; 'E' used to indicate a masked numeric
digit
27 1 byte binary Result-Code as defined in chapter Error-Messages
29 4 byte BCD Terminal identifier
2A 15 byte ASCII VU-number
2D LL-Var Track 1 data, without start and end markers
2E LLL-Var Synchronous chip data
37 3 byte BCD Trace-number of the original transaction for reversal
3A 2 byte BCD CVV/CVC value, right padded with ‘F’ if less than 4 digits
3B 8 byte AID authorisation-attribute
3C LLL-Var Additional-data/additional-text
3D 3 byte BCD Password
49 2 byte BCD Currency code
60 LLL-Var Individual totals
70 4 byte integer,
big endian
Uniquely identifies Display Image request. In case image data is transmitted by more
than one Display Image message (image data is chunked) then each of them has to
have the same request-id set.
71 4 byte integer,
big endian
Total size of the image that will be displayed. Image-size is 4 bytes long. This field is
used when image data is chunked and pays control role to ensure receiver that sum
of all received image data chunks is correct.
72 1 byte integer MIME type of the image.    
74 1 byte integer Total number of chunks of the image to display.
75 1 byte integer Index of the chunk of the image data.
87 2 byte BCD Receipt-number
88 3 byte BCD Turnover record number
8A 1 byte binary Card-type (card-number according to ZVT-protocol; see also 8C)
8B LL-Var Card-name
8C 1 byte binary Card-type-ID of the network operator (see also 8A)
9A LLL-Var GeldKarte payments-/ failed-payment record/total record Geldkarte
"""

/**
 * Rows give the result code in hex, then in decimal, then its meaning. For example, 6C is 6 × 16 +
 * 12 = 108, abort via timeout or abort-key. The 01-63 row stands for a whole range, decimal 1 to
 * 99, and its decimal column uses an en dash rather than a hyphen, so a lookup keyed on single
 * codes has to handle that row separately. The codes are not contiguous: 69, 6D and 70 have no
 * row, and 7E wraps onto a second line. Unlike the other two tables, this constant declares its
 * String type explicitly.
 */
const val result_msg: String = """
00 00 no error
01-63 01 – 99 errorcodes from network-operator system/authorisation-system
64 100 card not readable (LRC-/parity-error)
65 101 card-data not present (neither track-data nor chip found)
66 102 processing-error (also for problems with card-reader mechanism)
67 103 function not permitted for ec- and Maestro-cards
68 104 function not permitted for credit- and tank-cards
6A 106 turnover-file full
6B 107 function deactivated (PT not registered)
6C 108 abort via timeout or abort-key
6E 110 card in blocked-list (response to command 06 E4)
6F 111 wrong currency
71 113 credit not sufficient (chip-card)
72 114 chip error
73 115 card-data incorrect (e.g. country-key check, checksum-error)
74 116 DUKPT engine exhausted
75 117 text not authentic
76 118 PAN not in white list
77 119 end-of-day batch not possible
78 120 card expired
79 121 card not yet valid
7A 122 card unknown
7B 123 fallback to magnetic stripe for girocard not possible
7C 124 fallback to magnetic stripe not possible (used for non girocard cards)
7D 125 communication error (communication module does not answer or is not present)
7E 126 fallback to magnetic stripe not possible, debit advice possible (used only for giro-
card)
83 131 function not possible
85 133 key missing
89 137 PIN-pad defective
9A 154 ZVT protocol error. e. g. parsing error, mandatory message element missing
9B 155 error from dial-up/communication fault
9C 156 please wait
A0 160 receiver not ready
A1 161 remote station does not respond
A3 163 no connection
A4 164 submission of Geldkarte not possible
A5 165 function not allowed due to PCI-DSS/P2PE rules
B1 177 memory full
B2 178 merchant-journal full
B4 180 already reversed
B5 181 reversal not possible
B7 183 pre-authorisation incorrect (amount too high) or amount wrong
B8 184 error pre-authorisation
BF 191 voltage supply to low (external power supply)
C0 192 card locking mechanism defective
C1 193 merchant-card locked
C2 194 diagnosis required
C3 195 maximum amount exceeded
C4 196 card-profile invalid. New card-profiles must be loaded.
C5 197 payment method not supported
C6 198 currency not applicable
C8 200 amount too small
C9 201 max. transaction-amount too small
CB 203 function only allowed in EURO
CC 204 printer not ready
CD 205 Cashback not possible
D2 210 function not permitted for service-cards/bank-customer-cards
DC 220 card inserted
DD 221 error during card-eject (for motor-insertion reader)
DE 222 error during card-insertion (for motor-insertion reader)
E0 224 remote-maintenance activated
E2 226 card-reader does not answer / card-reader defective
E3 227 shutter closed
E4 228 Terminal activation required
E7 231 min. one goods-group not found
E8 232 no goods-groups-table loaded
E9 233 restriction-code not permitted
EA 234 card-code not permitted (e.g. card not activated via Diagnosis)
EB 235 function not executable (PIN-algorithm unknown)
EC 236 PIN-processing not possible
ED 237 PIN-pad defective
F0 240 open end-of-day batch present
F1 241 ec-cash/Maestro offline error
F5 245 OPT-error
F6 246 OPT-data not available (= OPT personalisation required)
FA 250 error transmitting offline-transactions (clearing error)
FB 251 turnover data-set defective
FC 252 necessary device not present or defective
FD 253 baudrate not supported
FE 254 register unknown
FF 255 system error (= other/unknown error), See TLV tags 1F16 and 1F17
"""
