// Stand-in for com.global.cl.print.PrintLine (the NCS/Verifone terminal's print SDK, served by no
// registry): a line to print. The app only names the type.
package com.global.cl.print;

public class PrintLine {
}
