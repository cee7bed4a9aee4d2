/*
 * Exposes HelperBase unchanged under a public class name and adds no members.
 */
package RenviRo;

public class LegacyHelperStub extends HelperBase
{
}
